// Stand-in for the CSJ / Pangle ad SDK (com.bytedance.sdk.openadsdk, served by no registry; the ad service is not rebuilt): the ad request built with AdSlot.Builder.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {

    String codeId;
    String userId;
    String mediaExtra;
    TTAdLoadType adLoadType;
    int adCount = 1;
    float expressWidthDp;
    float expressHeightDp;
    int imageWidthPx;
    int imageHeightPx;

    private AdSlot() {
    }

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder() {
        }

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            slot.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType adLoadType) {
            slot.adLoadType = adLoadType;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        /** Size of an express (template) ad view, in dp. */
        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            slot.expressWidthDp = widthDp;
            slot.expressHeightDp = heightDp;
            return this;
        }

        /** Size of an image ad, in px. */
        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            slot.imageWidthPx = widthPx;
            slot.imageHeightPx = heightPx;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
