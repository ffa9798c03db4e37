// Stand-in for the keep-alive library's notification settings (net.keep): a vendor module no registry serves.
package net.keep;

public class NotificationConfig {
    private final String title;
    private final String content;
    private final int icon;
    private final Class<?> launchActivityClass;

    private NotificationConfig(Builder b) {
        title = b.title;
        content = b.content;
        icon = b.icon;
        launchActivityClass = b.launchActivityClass;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Class<?> getLaunchActivityClass() {
        return launchActivityClass;
    }

    public static class Builder {
        private String title;
        private String content;
        private int icon;
        private Class<?> launchActivityClass;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder icon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder launchActivityClass(Class<?> cls) {
            this.launchActivityClass = cls;
            return this;
        }

        public NotificationConfig build() {
            return new NotificationConfig(this);
        }
    }
}
