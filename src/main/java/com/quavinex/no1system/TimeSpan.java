package com.quavinex.no1system;

/**
 * Days through Seconds are parts of a span; the Total fields express it in one unit.
 */
public class TimeSpan
{
    public int Days;
    public int Hours;
    public int Minutes;
    public int Seconds;

    /**
     * Общее количество дней:
     **/
    public float TotalDays;

    /**
     * Общее количество часов:
     **/
    public float TotalHours;

    /**
     * Общее количество минут:
     **/
    public float TotalMinutes;

    /**
     * Общее количество секунд:
     **/
    public int TotalSeconds;
}
