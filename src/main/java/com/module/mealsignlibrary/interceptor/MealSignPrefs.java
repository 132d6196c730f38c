package com.module.mealsignlibrary.interceptor;

import com.lanvelia.global.sp.SpManager;

import java.util.Calendar;

/**
 * Meal-sign state stored through SpManager; use the shared instance rather than creating another.
 */
public final class MealSignPrefs {

    public static final MealSignPrefs instance;

    static {
        instance = new MealSignPrefs();
    }

    public static final String TAG = MealSignPrefs.class.getSimpleName();

    public final boolean hasExchangeTimes() {
        // -1 is the unwritten default, so any stored count, even 0, counts as having exchange
        // times.
        int exchangeTimes = SpManager.getInstance().getInt("meal_sign_exchange_times", -1);
        return exchangeTimes != -1;
    }

    public final boolean isAvailable() {
        return true;
    }

    public final boolean isFirstShow() {
        boolean first = SpManager.getInstance().getBoolean("meal_sign_first_show", true);
        return first;
    }

    public final void setFirstShow(boolean first) {
        SpManager.getInstance().putBoolean("meal_sign_first_show", first);
    }

    public final boolean isTaskRewardObtained() {
        // The key includes the cycle day, so this flag is tracked per day; reading it can also
        // start a new cycle.
        boolean reward = SpManager.getInstance().getBoolean("meal_sign_task_obtain_reward_of_" + getWeekDayIndex(), false);
        return reward;
    }

    public final void setTaskRewardObtained(boolean obtained) {
        SpManager.getInstance().putBoolean("meal_sign_task_obtain_reward_of_" + getWeekDayIndex(), obtained);
    }

    public final void incrementExchangeTimes() {
        // Starts from 0 when unset, so the first increment stores 1; it also marks the current
        // cycle day as done.
        int exchangeTimes = SpManager.getInstance().getInt("meal_sign_exchange_times", 0) + 1;
        SpManager.getInstance().putInt("meal_sign_exchange_times", exchangeTimes);
        setExchangeDoneToday(true);
    }

    public final boolean isExchangeDoneToday() {
        int weekDayIndex = getWeekDayIndex();
        return isExchangeDoneOnDay(weekDayIndex);
    }

    public final boolean isExchangeDoneOnDay(int weekDay) {
        // Days outside 1..7 have no stored flag and read as false.
        if (1 <= weekDay && 7 >= weekDay) {
            return SpManager.getInstance().getBoolean("meal_sign_exchange_week_day_of_" + weekDay, false);
        }
        return false;
    }

    public final void setExchangeDoneToday(boolean done) {
        int weekDayIndex = getWeekDayIndex();
        SpManager.getInstance().putBoolean("meal_sign_exchange_week_day_of_" + weekDayIndex, done);
    }

    // 1-based day within the current cycle; a new cycle starts (and clears the per-day flags) when the old one has run out.
    public final int getWeekDayIndex() {
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        int firstDay = SpManager.getInstance().getInt("meal_sign_exchange_week_day", -1);
        // Starts a new cycle when nothing is stored, when the day of year went backwards at a year
        // change, or when the day number would pass 7. Example: first 100, today 107 gives 8, so
        // day 107 becomes day 1 again and days run 1 to 7.
        if (-1 == firstDay || currentDay < firstDay || 7 < currentDay - firstDay + 1) {
            firstDay = currentDay;
            SpManager.getInstance().putInt("meal_sign_exchange_week_day", currentDay);
            // Both the exchange flags and the per-day reward flags are cleared for the new
            // cycle.
            for (int i = 1; i <= 7; i++) {
                SpManager.getInstance().putBoolean("meal_sign_exchange_week_day_of_" + i, false);
                SpManager.getInstance().putBoolean("meal_sign_task_obtain_reward_of_" + i, false);
            }
        }
        return 1 + currentDay - firstDay;
    }

}
