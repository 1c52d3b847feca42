/*
 * Plain holder for one list entry: an id, a title, an mp3 file name, a play-icon name and a
 * numeric broj value. Only title and playIcon can change after construction.
 */
package com.calvarex.electronic;

public class SoundListItem {

    private int soundId;
    private String title;
    private String playIcon;
    private String mp3File;
    private double broj;

    /**
     * The parameter order puts mp3File before playIcon, unlike the field order, so the arguments
     * are easy to swap by mistake.
     */
    public SoundListItem(int soundId, String title, String mp3File, String playIcon, double broj) {
        super();
        this.soundId = soundId;
        this.title = title;
        this.playIcon = playIcon;
        this.broj = broj;
        this.mp3File=mp3File;
    }

    /**
     * Leaves the id and broj at 0 and all strings null.
     */
    public SoundListItem() {

    }

    public int getSoundId() {
        return soundId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMp3File() {
        return mp3File;
    }

    public String getPlayIcon() {
        return playIcon;
    }

    /**
     * Sets the value that getPlayIcon returns.
     */
    public void setIcon(String playIcon) {
        this.playIcon = playIcon;
    }

    public double getBroj() {
        return broj;
    }

    /**
     * Returns the title, which is null for an item built with the no-argument constructor.
     */
    @Override
    public String toString() {
        return this.title;
    }
}
