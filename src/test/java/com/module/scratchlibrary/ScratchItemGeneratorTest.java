/*
 * Checks the scratch-card generator over repeated random draws: a winning card has three of one
 * picture and six others, a losing card has no three alike and ends with the coin, and two
 * lower-level calls keep their input rules. Each test reads only what the generated items report
 * about picture, match flag and coin flag.
 */
package com.module.scratchlibrary;

import com.module.scratchlibrary.data.ScratchItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ScratchItemGeneratorTest {
    /**
     * Groups the items by picture resource id and counts each group, so a picture shown on three
     * cells maps to 3L.
     */
    private static Map<Integer, Long> counts(List<ScratchItem> items) {
        return items.stream().collect(Collectors.groupingBy(ScratchItem::getResId, Collectors.counting()));
    }

    @Test
    public void aWinningCardHoldsThreeOfOnePictureAndSixDistinctOthers() {
        // The layout is random, so each rule is checked on 20 separate cards, not one.
        for (int i = 0; i < 20; i++) {
            List<ScratchItem> items = ScratchItemGenerator.instance.generateItems(true, 0);
            assertEquals(9, items.size());
            Map<Integer, Long> counts = counts(items);
            // Nine cells with seven distinct pictures fit only one picture three times plus six
            // pictures once each (3 + 6 = 9 cells, 1 + 6 = 7 pictures).
            assertEquals(7, counts.size());
            assertEquals(3, items.stream().filter(ScratchItem::isMatched).count());
            assertEquals(1, items.stream().filter(ScratchItem::isMatched).map(ScratchItem::getResId).distinct().count());
            assertEquals(3L, (long) counts.get(items.stream().filter(ScratchItem::isMatched).findFirst().get().getResId()));
            assertFalse(items.stream().anyMatch(ScratchItem::isCoin));
        }
    }

    @Test
    public void aLosingCardHasNoThreeAlikeAndEndsWithTheCoin() {
        for (int i = 0; i < 20; i++) {
            List<ScratchItem> items = ScratchItemGenerator.instance.generateItems(false, 0);
            assertEquals(9, items.size());
            assertTrue(items.get(8).isCoin());
            assertEquals(R.drawable.ggk_coin, items.get(8).getResId());
            assertTrue(counts(items).values().stream().allMatch(n -> n < 3));
            // Exactly two of the first eight cells carry the matched flag, yet no picture reaches
            // three.
            assertEquals(2, items.subList(0, 8).stream().filter(ScratchItem::isMatched).count());
        }
    }

    @Test
    public void moreOthersThanPicturesGiveNoCard() {
        // When the first count is larger than the second (9 against 1), buildItems returns null
        // instead of a card.
        assertNull(ScratchItemGenerator.instance.buildItems(9, 1, false, 0));
        ArrayList<Integer> source = new ArrayList<>(Arrays.asList(1, 2, 3));
        // Asking for as many ids as the source holds returns all three with none repeated, and the
        // caller's list stays in its order afterward.
        assertEquals(3, ScratchItemGenerator.instance.pickRandomResIds(3, source).stream().distinct().count());
        assertEquals(Arrays.asList(1, 2, 3), source);
    }
}
