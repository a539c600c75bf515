// Stand-in for the ByteDance LuckyCat SDK's SchemaModel (not served by any registry).
package com.bytedance.ug.sdk.luckycat.api.model;

public final class SchemaModel {
    public int pageType;
    public boolean hideBar;
    public boolean hideStatusBar;
    public boolean needEncode;

    @Override
    public String toString() {
        return "pageType=" + pageType + ",hideBar=" + hideBar + ",hideStatusBar=" + hideStatusBar
                + ",needEncode=" + needEncode;
    }

    public static final class Builder {
        private final SchemaModel model = new SchemaModel();

        public Builder setPageType(int pageType) {
            model.pageType = pageType;
            return this;
        }

        public Builder setHideBar(boolean hideBar) {
            model.hideBar = hideBar;
            return this;
        }

        public Builder setHideStatusBar(boolean hideStatusBar) {
            model.hideStatusBar = hideStatusBar;
            return this;
        }

        public Builder setNeedEncode(boolean needEncode) {
            model.needEncode = needEncode;
            return this;
        }

        public SchemaModel build() {
            return model;
        }
    }
}
