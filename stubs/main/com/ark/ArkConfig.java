// Stands in for the ad-placement config SDK's request settings and their builder.
package com.ark;

public class ArkConfig {
    public static class Request {
        String appKey, accessKey, accessSecret, configUrl, batId, sdkVersion;
        int platform;
    }

    public static class RequestBuilder2 {
        private final Request request = new Request();

        public RequestBuilder2 setAppKey(String appKey) { request.appKey = appKey; return this; }

        public RequestBuilder2 setAccessKey(String accessKey) { request.accessKey = accessKey; return this; }

        public RequestBuilder2 setAccessSecret(String accessSecret) { request.accessSecret = accessSecret; return this; }

        public RequestBuilder2 setConfigUrl(String configUrl) { request.configUrl = configUrl; return this; }

        public RequestBuilder2 setPlatform(int platform) { request.platform = platform; return this; }

        public RequestBuilder2 setBatId(String batId) { request.batId = batId; return this; }

        public RequestBuilder2 setSdkVersion(String sdkVersion) { request.sdkVersion = sdkVersion; return this; }

        public Request build() { return request; }
    }
}
