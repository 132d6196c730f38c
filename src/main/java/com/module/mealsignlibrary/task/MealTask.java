package com.module.mealsignlibrary.task;

import kotlin.Metadata;

@Metadata(
   mv = {1, 1, 16},
   d1 = {"\0\"\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\r\n\0\n\u0002\u0010\u000b\n\0\bf\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H&J\b\u0010\u0004\u001a\u00020\u0005H&J\b\u0010\u0006\u001a\u00020\u0007H&J\b\u0010\b\u001a\u00020\tH\u0016\u00a8\u0006\n"},
   d2 = {"Lcom/module/mealsignlibrary/task/MealTask;", "", "checkSchedule", "", "execute", "", "getTaskTitle", "", "isCompleted", "", "mealSignLibrary_release"}
)
public interface MealTask {
   int checkSchedule();

   void execute();

   CharSequence getTaskTitle();

   default boolean isCompleted() {
      return MealTaskHelper.isScheduleReady(this);
   }

   final class MealTaskHelper {
      public static boolean isScheduleReady(MealTask task) {
         return task.checkSchedule() == 0;
      }
   }
}
