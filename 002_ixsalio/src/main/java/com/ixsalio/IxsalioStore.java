package com.ixsalio;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Class container for Ixsalio data. It has the Hands and other interesting parameters.
 */
public class IxsalioStore {
    /**
     * Hands are kept in the order added. hasNextHand and getNextHand share one cursor for all
     * readers, so reset() is needed before a second pass.
     */
    private ArrayList<Hand> hands = new ArrayList<>();
    private int currentIndex = 0;
    /**
     * Image arrays and the bitmap are held by reference exactly as passed in.
     */
    private int[] rgbImage;
    private int[] bwImage;
    private int[] bwImageResized;
    private Bitmap hq_frame;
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

    protected void setHand(Hand hand){
        hands.add(hand);
    }

    /**
     * The list is cleared and the cursor rewound together, so the cursor never points past the
     * end.
     */
    protected void clearHands(){
        if (hands!=null){
            currentIndex = 0;
            hands.clear();
        }
    }

    public void reset(){
        currentIndex = 0;
    }

    public int[] getBwImage() {
        return bwImage;
    }
    public void setBwImage(int[] bwImage) {
        this.bwImage = bwImage;
    }
    public int[] getBwImageResized() {
        return bwImageResized;
    }
    public void setBwImageResized(int[] bwImageR) {
        bwImageResized = bwImageR;
    }

    public boolean hasNextHand(){
        return currentIndex < hands.size();
    }

    /**
     * Throws IndexOutOfBoundsException once past the last hand; check hasNextHand first.
     */
    public Hand getNextHand(){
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
