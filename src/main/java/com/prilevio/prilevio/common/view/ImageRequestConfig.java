package com.prilevio.prilevio.common.view;

/**
 * Images ZCImageLoader shows around a load. Each is a drawable or a colour resource, 0 for none.
 */
public class ImageRequestConfig {

    private final int mErrorRes;
    private final int mPlaceHolderRes;

    private ImageRequestConfig(Builder builder) {
        mErrorRes = builder.mErrorRes;
        mPlaceHolderRes = builder.mPlaceHolderRes;
    }

    /**
     * Shown when the address is empty or the load fails.
     */
    public int getErrorRes() {
        return mErrorRes;
    }

    /**
     * Shown while the image loads.
     */
    public int getPlaceHolderRes() {
        return mPlaceHolderRes;
    }

    public static class Builder {
        private int mErrorRes;
        private int mPlaceHolderRes;

        public Builder showImageError(int res) {
            mErrorRes = res;
            return this;
        }

        public Builder showImagePlaceHolder(int res) {
            mPlaceHolderRes = res;
            return this;
        }

        public ImageRequestConfig build() {
            return new ImageRequestConfig(this);
        }
    }
}
