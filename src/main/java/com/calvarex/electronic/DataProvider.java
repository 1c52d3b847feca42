/*
 * Builds a fixed catalogue of twenty SoundListItem entries once, in a static initializer that runs
 * when the class is first used, and hands it out through getData. All callers share that one
 * mutable list.
 */
package com.calvarex.electronic;

import java.util.ArrayList;
import java.util.List;

public class DataProvider {
    /**
     * Static and shared, so a change made through any caller's reference is seen by every later
     * caller of getData.
     */
    private static List<SoundListItem> data = new ArrayList<>();

    static {
        // Ids run 1 to 20 in insertion order, each file name is the display name plus ".mp3", and
        // every entry uses the same icon name.
        data.add(new SoundListItem(1,"ELECTRO DANCE","ELECTRO DANCE.mp3","ikona1",1));
        data.add(new SoundListItem(2,"PARTY","PARTY.mp3","ikona1",2));
        data.add(new SoundListItem(3,"RHYTHM","RHYTHM.mp3","ikona1",3));
        data.add(new SoundListItem(4,"CALL","CALL.mp3","ikona1",4));

        data.add(new SoundListItem(5,"HARD","HARD.mp3","ikona1",4));
        data.add(new SoundListItem(6,"SYNTH","SYNTH.mp3","ikona1",4));
        data.add(new SoundListItem(7,"BASS","BASS.mp3","ikona1",4));
        data.add(new SoundListItem(8,"BREAK","BREAK.mp3","ikona1",4));
        data.add(new SoundListItem(9,"FUNKY","FUNKY.mp3","ikona1",4));
        data.add(new SoundListItem(10,"FX","FX.mp3","ikona1",4));
        data.add(new SoundListItem(11,"INTRO","INTRO.mp3","ikona1",1));
        data.add(new SoundListItem(12,"ANSWER","ANSWER.mp3","ikona1",2));
        data.add(new SoundListItem(13,"DISTORTION","DISTORTION.mp3","ikona1",3));
        data.add(new SoundListItem(14,"SHORT","SHORT.mp3","ikona1",3));
        data.add(new SoundListItem(15,"LASER","LASER.mp3","ikona1",3));
        data.add(new SoundListItem(16,"DRUMS","DRUMS.mp3","ikona1",3));
        data.add(new SoundListItem(17,"NOTIFICATION","NOTIFICATION.mp3","ikona1",3));
        data.add(new SoundListItem(18,"SMS","SMS.mp3","ikona1",3));
        data.add(new SoundListItem(19,"PEACE","PEACE.mp3","ikona1",3));
        data.add(new SoundListItem(20,"EFFECT","EFFECT.mp3","ikona1",3));



    }

    /**
     * Returns the stored list itself rather than a copy, in the order the entries were added
     * above.
     */
    public static List<SoundListItem> getData() {
        return data;
    }
}
