/*
 * Builds the nine items of a scratch card. One picture is chosen as the winning picture and
 * repeated, and distinct other pictures are drawn from the remaining six without repeats. A
 * winning card gets 3 copies plus 6 others and no coin. A losing card gets 2 copies, 6 others and
 * a coin item, which is appended after the shuffle and is therefore always last. pickRandomCover
 * independently chooses one of seven cover images.
 */
package com.module.scratchlibrary;

import com.module.scratchlibrary.data.ScratchItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import kotlin.collections.CollectionsKt;

public final class ScratchItemGenerator {

    public static final ScratchItemGenerator instance;

    static {
        instance = new ScratchItemGenerator();
    }

    public static final Random random  = new Random();

    public static final List<Integer> pictureResIds = CollectionsKt.listOf(new Integer[]{Integer.valueOf(R.drawable.ggk_pic_01),
            Integer.valueOf(R.drawable.ggk_pic_02), Integer.valueOf(R.drawable.ggk_pic_03),
            Integer.valueOf(R.drawable.ggk_pic_04), Integer.valueOf(R.drawable.ggk_pic_05),
            Integer.valueOf(R.drawable.ggk_pic_06), Integer.valueOf(R.drawable.ggk_pic_07)});

    public static List<Integer> coverResIds = CollectionsKt.listOf(new Integer[]{Integer.valueOf(R.drawable.ggk_cover_01),
            Integer.valueOf(R.drawable.ggk_cover_02), Integer.valueOf(R.drawable.ggk_cover_03),
            Integer.valueOf(R.drawable.ggk_cover_04), Integer.valueOf(R.drawable.ggk_cover_05),
            Integer.valueOf(R.drawable.ggk_cover_06), Integer.valueOf(R.drawable.ggk_cover_07)});

    /**
     * A single shared instance. Each losing-card call sets its cardIndex and adds this same
     * object, so lists from different calls hold the same coin.
     */
    public static ScratchItem coinItem;

    /**
     * Default-argument bridge: when bit 2 of mask is set, cardIndex is replaced by 0 before
     * delegating.
     */
    public static List generateItems$default(ScratchItemGenerator generator, boolean isPass, int cardIndex, int mask, Object marker) {
        if ((mask & 2) != 0) {
            cardIndex = 0;
        }

        return generator.generateItems(isPass, cardIndex);
    }

    public final List<ScratchItem> generateItems(boolean isPass, int cardIndex) {
        // Both branches need 6 random pictures: 9 − 3 = 6, or 9 − 2 − 1 = 6. That exactly uses up
        // the six pictures left after excluding the winning one.
        return isPass ? this.buildItems(9, 3, false, cardIndex) : this.buildItems(9, 2, true, cardIndex);
    }

    public final List<ScratchItem> buildItems(int totalCount, int pictureCount, boolean shouldIncludeCoin, int coinCardIndex) {
        int centerPictureIndex = random.nextInt(pictureResIds.size());
        ArrayList<Integer> otherPictureIds = new ArrayList<>();
        int size = pictureResIds.size();
        for (int i = 0; i < size; i++) {
            if (centerPictureIndex != i) {
                otherPictureIds.add(pictureResIds.get(i));
            }
        }

        int randomItemCount;
        // One slot is kept for the coin, so the card still totals totalCount items.
        if (shouldIncludeCoin) {
            randomItemCount = totalCount - pictureCount - 1;
        } else {
            randomItemCount = totalCount - pictureCount;
        }

        ArrayList<Integer> randomPictureIds = pickRandomResIds(randomItemCount, otherPictureIds);
        // Null results when more distinct pictures are requested than remain after the winning one
        // is excluded.
        if (randomPictureIds == null) {
            return null;
        }

        ArrayList<ScratchItem> result = new ArrayList<>();

        for (int i = 0; i < pictureCount; ++i) {
            ScratchItem centerPicture = new ScratchItem();
            centerPicture.setMatched(true);
            centerPicture.setResId(pictureResIds.get(centerPictureIndex).intValue());
            result.add(centerPicture);
        }

       for (Integer pictureId : randomPictureIds) {
          int nextIndex = pictureId.intValue();
          ScratchItem pictureWrapper = new ScratchItem();
          pictureWrapper.setMatched(false);
          pictureWrapper.setResId(nextIndex);
          result.add(pictureWrapper);
       }

       Collections.shuffle(result);
       if (shouldIncludeCoin) {
          coinItem.setCardIndex(coinCardIndex);
          result.add(coinItem);
       }

       return result;
    }

    /**
     * Draws count distinct ids by removing each pick from a working copy, so the source list is
     * left untouched. It returns null if count exceeds the source size.
     */
    public final ArrayList<Integer> pickRandomResIds(int count, ArrayList<Integer> source) {
        ArrayList<Integer> candidates = new ArrayList<>();
        int i = 0;

        for (int sourceSize = source.size(); i < sourceSize; ++i) {
            candidates.add(source.get(i));
        }

        if (count > candidates.size()) {
            return null;
        } else {
            ArrayList<Integer> output = new ArrayList<>();

            for (i = 0; i < count; ++i) {
                int index = random.nextInt(candidates.size());
                output.add(candidates.get(index));
                candidates.remove(index);
            }

            return output;
        }
    }

    public final int pickRandomCover() {
        return coverResIds.get(random.nextInt(coverResIds.size())).intValue();
    }

    static  {
        coinItem = new ScratchItem();
        coinItem.setResId(R.drawable.ggk_coin);
        coinItem.setMatched(true);
        coinItem.setCoin(true);
    }
}
