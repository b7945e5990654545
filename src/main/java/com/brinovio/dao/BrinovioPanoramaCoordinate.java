package com.brinovio.dao;

/**
 * A point in the rectangular coordinate system used for panorama positions.
 */
// immutable
public final class BrinovioPanoramaCoordinate {
    private final double rectCoordX;
    private final double rectCoordY;

    /**
     * Both values are kept as passed with no range check, so NaN or infinite coordinates are
     * stored unchanged.
     */
    public BrinovioPanoramaCoordinate(double rectCoordX, double rectCoordY) {
        this.rectCoordX = rectCoordX;
        this.rectCoordY = rectCoordY;
    }

    public double getRectCoordX() {
        return rectCoordX;
    }

    public double getRectCoordY() {
        return rectCoordY;
    }
}
