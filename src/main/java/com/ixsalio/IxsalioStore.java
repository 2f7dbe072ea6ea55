package com.ixsalio;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * IxsalioStore handles the storage to save the data processing by the gesture recognition engine, to be used in system's events in Ixsalio
 * Class container for Ixsalio data. It has the Hands and other interesting parameters.
 */
public class IxsalioStore {

    /**
     * Setters keep, and getters return, the same array object. This class makes no copies.
     * Image arrays and the bitmap are held by reference exactly as passed in.
     */
    private int[] rgbImage;
    private int[] bwImage;
    private int[] bwImageResized;
    private Bitmap hq_frame;

    /**
     * Hands are read through a cursor: hasNextHand and getNextHand walk the list, and reset
     * rewinds it.
     * Hands are kept in the order added. hasNextHand and getNextHand share one cursor for all
     * readers, so reset() is needed before a second pass.
     */
    private ArrayList<Hand> hands = new ArrayList<>();
    private int currentIndex = 0;
    private int frame_number;
    private int flag;
    private int current_background;
    private int frame_width;
    private int frame_height;
    private int version;
    private String flagText;

    public int[] getRgbImage() {
        return rgbImage;
    }

    public void setRgbImage(int[] rgbImage) {
        this.rgbImage = rgbImage;
    }

    public Bitmap getHQRgbImage() {
        return hq_frame;
    }

    public void setHQRgbImage(Bitmap rgbImage) {
        this.hq_frame = rgbImage;
    }

    /**
     * setHand methos inserts a Hand object into an ArrayList of Hands
     * @param hand instance of Hand class containing detection information from IxsalioEngine to be stores in the ArrayList
     */
    protected void setHand(Hand hand) {
        // Appends without moving the cursor, so a hand added after reading can still be returned
        // later.
        hands.add(hand);
    }

    /**
     * The list is cleared and the cursor rewound together, so the cursor never points past the
     * end.
     */
    protected void clearHands() {

        if (hands != null) {
            // Both the cursor and the list are cleared, so the next getNextHand starts at the
            // first new hand.
            currentIndex = 0;
            hands.clear();

        }
    }

    public void reset() {
        // Rewinds the cursor only. The stored hands are kept and can be read again.
        currentIndex = 0;
    }

    public int[] getBwImage() {
        return bwImage;
    }

    /**
     * setBwImage pick this image and stored into the IxsalioStore object
     * @param bwImage array of pixels
     */
    public void setBwImage(int[] bwImage) {
        this.bwImage = bwImage;
    }

    /**
     * getBwImageResized get the array of pixels from the IxsalioStore
     * @return array of integers ( pixels )
     */
    public int[] getBwImageResized() {
        return bwImageResized;
    }

    public void setBwImageResized(int[] bwImageR) {
        this.bwImageResized = bwImageR;
    }

    /**
     * hasNextHand tells whether hands remain to be read from the store
     * @return boolean to determine the ArrayList still have objects inside it
     */
    public boolean hasNextHand() {
        return currentIndex < hands.size();
    }

    /**
     * getNextHand retrieve the next element of the stored hands and advances the position
     * Throws IndexOutOfBoundsException once past the last hand; check hasNextHand first.
     * @return a Hand object
     */
    public Hand getNextHand() {

        // Post-increment returns the current hand and then advances. Calling this after
        // hasNextHand is false throws IndexOutOfBoundsException.
        return hands.get(currentIndex++);
    }

    public int getFrameNumber() {
        return frame_number;
    }

    protected void setFrame_number(int frame_number) {
        this.frame_number = frame_number;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * @return the current background mode.
     */
    public int getCurrentBackground() {
        return current_background;
    }

    protected void setCurrentBackground(int current_background) {
        this.current_background = current_background;
    }

    public int getFrameWidth() {
        return frame_width;
    }

    public void setFrameWidth(int frame_width) {
        this.frame_width = frame_width;
    }

    public int getFrameHeight() {
        return frame_height;
    }

    public void setFrameHeight(int frame_height) {
        this.frame_height = frame_height;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getFlagText() {
        return flagText;
    }

    public void setFlagText(String flagText) {
        this.flagText = flagText;
    }
}
