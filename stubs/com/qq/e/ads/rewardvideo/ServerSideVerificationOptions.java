// Stand-in for the GDT ad SDK's server-side verification options, not served here; the data sent back with a reward.
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {

    final String customData;
    final String userId;

    private ServerSideVerificationOptions(Builder b) {
        customData = b.customData;
        userId = b.userId;
    }

    public static class Builder {
        private String customData;
        private String userId;

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(this);
        }
    }
}
