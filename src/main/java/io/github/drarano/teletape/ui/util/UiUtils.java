package io.github.drarano.teletape.ui.util;

public final class UiUtils {

    /**
     * Original margins of a view, kept so window insets are added to them only once.
     */
    public static class ViewPaddings {
        private final int left;
        private final int top;
        private final int right;
        private final int bottom;

        public ViewPaddings(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public int getRight() {
            return right;
        }

        public int getBottom() {
            return bottom;
        }
    }
}
