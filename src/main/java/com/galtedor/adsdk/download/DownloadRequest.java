/*
 * An immutable set of download details, built only through Builder. Each setter returns the
 * builder, so calls chain before build(). A field whose setter was never called stays null;
 * ApkDownloader reads fileName and url.
 */
package com.galtedor.adsdk.download;

public class DownloadRequest {
    public final String fileName;
    public final String iconUrl;
    public final String url;
    public final String title;

    /**
     * Private, so Builder.build() is the only way to create one; it copies the builder's values,
     * so later setter calls do not change it.
     */
    private DownloadRequest(Builder builder) {
        fileName = builder.fileName;
        iconUrl = builder.iconUrl;
        url = builder.url;
        title = builder.title;
    }

    public static class Builder {
        private String fileName;
        private String iconUrl;
        private String url;
        private String title;

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
