/*
 * Plain mutable record of a named event with its duration and its up and down counts. Nothing is
 * validated, and each field stays 0 or null until its setter is called.
 */
package com.sina.push.model;

public final class EventRecord {

    private String name;

    // 事件的持续时间
    private long duration;

    // 流量
    private long up;

    /**
     * Counterpart of up for the other direction, held as a plain long with no bounds.
     */
    private long down;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final long getUp() {
        return up;
    }

    public final void setUp(long up) {
        this.up = up;
    }

    public final long getDown() {
        return down;
    }

    public final void setDown(long down) {
        this.down = down;
    }

    @Override
    public final String toString() {
        return "EventRecord:[name=" + name + 
                ",duration=" + duration + 
                ",up=" + up + 
                ",down=" + down + "]";
    }

}
