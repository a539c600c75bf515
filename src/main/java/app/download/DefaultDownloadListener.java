package app.download;

import o2.c_2;

/**
 * Download listener that attaches an o2.b_2 assist to the model handler of
 * DownloadListenerAdapter and receives its callbacks.
 */
public abstract class DefaultDownloadListener extends DownloadListenerAdapter implements o2.b_2.a_2 {

    public DefaultDownloadListener() {
        // Every model this handler creates comes from ModelFactory, so its models are o2.b_2.b_3,
        // the type the adapter casts them to.
        super(new o2.a_2<>(new ModelFactory()));
        o2.b_2 speedSinkListener = new o2.b_2();
        speedSinkListener.a = DefaultDownloadListener.this;
        // Installs the assist after super(), so the adapter's non-null assist branch runs on every
        // event.
        this.delegate.b = speedSinkListener;
    }

    public static class ModelFactory implements c_2.b_2 {
        private ModelFactory() {}

        @Override
        public c_2.a_2 a(int index) {
            // Makes the o2.b_2.b_3 model type that DownloadListenerAdapter later casts to.
            return new o2.b_2.b_3(index);
        }
    }
}
