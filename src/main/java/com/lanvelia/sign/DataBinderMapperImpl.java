/*
 * Answers data-binding lookups for this package with empty tables, while collectDependencies hands
 * the binding framework two other mappers to consult. Because layoutTagIds and
 * LayoutIdMap.layoutIds get no entries here, getLayoutId turns every name into 0 and both
 * getDataBinder overloads return null. BrIdMap knows only id 0.
 */
package com.lanvelia.sign;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a layout id to a tag id. get returns 0 for an absent key, and the binder lookups read
     * that as a layout this mapper does not handle.
     */
    public static final SparseIntArray layoutTagIds = new SparseIntArray(0);

    public static class LayoutIdMap {
        public static final HashMap<String, Integer> layoutIds = new HashMap<>(0);
    }

    public static class BrIdMap {
        public static final SparseArray<String> brNames = new SparseArray<>(1);

        static {
            brNames.put(0, "_all");
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(2);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.lanvelia.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public String convertBrIdToString(int i2) {
        return BrIdMap.brNames.get(i2);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int i2) {
        int i3 = layoutTagIds.get(i2);
        // Only a registered layout whose root view has no tag throws. Every other case returns
        // null, meaning no binding from this mapper.
        if (i3 <= 0 || view.getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String str) {
        if (str == null) {
            return 0;
        }
        Integer num = LayoutIdMap.layoutIds.get(str);
        if (num != null) {
            return num.intValue();
        }
        return 0;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] viewArr, int i2) {
        // Applies the same rule to the first view of the array. A null or empty array returns null
        // before any index is read.
        if (viewArr == null || viewArr.length == 0 || layoutTagIds.get(i2) <= 0 || viewArr[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
