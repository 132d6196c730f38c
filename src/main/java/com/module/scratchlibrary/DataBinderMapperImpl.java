/*
 * Resolves data binding for this module's single layout, fragment_new_scratch. The runtime passes
 * a layout id, and getDataBinder uses INTERNAL_LAYOUT_ID_LOOKUP to turn it into a local constant
 * before checking the root view's tag. Layouts this module doesn't know resolve to null, and those
 * are left to the mappers returned by collectDependencies. The two inner tables give the reverse
 * lookups, from BR id to name and from tag to layout id.
 */
package com.module.scratchlibrary;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.module.scratchlibrary.databinding.FragmentNewScratchBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
   /**
    * Maps a layout resource id to the local constant. SparseIntArray.get returns 0 for an unknown
    * id, which the binders treat as a layout that isn't theirs.
    */
   public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);
   private static final int LAYOUT_FRAGMENTNEWSCRATCH = 1;

   static {
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_new_scratch, 1);
   }

   @Override
   public List<DataBinderMapper> collectDependencies() {
      // The mappers of the libraries this module builds on, which the runtime can consult for
      // layouts not listed here.
      ArrayList<DataBinderMapper> result = new ArrayList<>(2);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      result.add(new com.lanvelia.DataBinderMapperImpl());
      return result;
   }

   @Override
   public String convertBrIdToString(int localId) {
      return DataBinderMapperImpl.InnerBrLookup.sKeys.get(localId);
   }

   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
      // A result of 0 skips the whole block, so a foreign layout id gives null instead of an
      // exception.
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if (localizedLayoutId > 0) {
         Object tag = view.getTag();
         if (tag == null) {
            throw new RuntimeException("view must have a tag");
         } 
         switch (localizedLayoutId) {
            case  LAYOUT_FRAGMENTNEWSCRATCH: {
               // The tag must match exactly. The root view of any other inflated variant gets an
               // IllegalArgumentException instead of a binding.
               if ("layout/fragment_new_scratch_0".equals(tag)) {
                  return new FragmentNewScratchBindingImpl(bindingComponent, view);
               }
               throw new IllegalArgumentException("The tag for fragment_new_scratch is invalid. Received: " + tag);
            }
         }
      }
      return null;
   }

   @Override
   public int getLayoutId(String tag) {
      if (tag == null) {
         return 0;
      }
      // Reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag. A null or unknown tag gives 0.
      Integer tmpVal = DataBinderMapperImpl.InnerLayoutIdLookup.sKeys.get(tag);
      return tmpVal == null ? 0 : tmpVal;
   }

   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
      if (views == null || views.length == 0) {
         return null;
      }
      // Only the first view's tag is checked. This overload returns null on every path, even for a
      // known layout.
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if (localizedLayoutId > 0) {
         Object tag = views[0].getTag();
         if (tag == null) {
            throw new RuntimeException("view must have a tag");
         } 
      }
      return null;
   }

   public static class InnerBrLookup {
      public static final SparseArray<String> sKeys = new SparseArray<String>(1);

      static {
         // BR id 0 is the only entry, so any other id gives null from convertBrIdToString.
         sKeys.put(0, "_all");
      }
   }

   public static class InnerLayoutIdLookup {
      public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

      static {
         sKeys.put("layout/fragment_new_scratch_0", R.layout.fragment_new_scratch);
      }
   }
}
