package com.dorrevex.printerzips.controller.helper.lutimagefilter.lutimage;

/**
 * How a LUT image is laid out: its colour cube of side n is cut into n tiles of n x n pixels,
 * placed left to right and then top to bottom. x and y are the pixel inside a tile, z the tile.
 */
public class CoordinateToColor {

    /**
     * Which coordinate each colour channel indexes, in the order red, green, blue.
     */
    public enum Type {
        /**
         * red picks the tile (z), green the row (y) and blue the column (x).
         */
        RGB_TO_ZYX(2, 1, 0);

        private static final int X = 0, Y = 1, Z = 2;
        private final int redAxis, greenAxis, blueAxis;

        Type(int redAxis, int greenAxis, int blueAxis) {
            this.redAxis = redAxis;
            this.greenAxis = greenAxis;
            this.blueAxis = blueAxis;
        }

        /**
         * Index of the LUT pixel, in a LUT image of the given width and cube side, that holds
         * the colour for the channel steps (0 to side-1) red, green and blue.
         */
        public int lutIndex(int red, int green, int blue, int lutWidth, int side) {
            int[] coordinate = new int[3];
            coordinate[redAxis] = red;
            coordinate[greenAxis] = green;
            coordinate[blueAxis] = blue;
            int tilesPerRow = lutWidth / side;
            int column = (coordinate[Z] % tilesPerRow) * side + coordinate[X];
            int row = (coordinate[Z] / tilesPerRow) * side + coordinate[Y];
            return row * lutWidth + column;
        }
    }
}
