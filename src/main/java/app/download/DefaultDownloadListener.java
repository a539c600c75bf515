package app.download;

import com.liulishuo.okdownload.core.listener.assist.Listener4Assist;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.liulishuo.okdownload.core.listener.assist.ListenerModelHandler;

/**
 * Download listener that attaches a Listener4SpeedAssistExtend assist to the model handler of
 * DownloadListenerAdapter and receives its callbacks.
 */
public abstract class DefaultDownloadListener extends DownloadListenerAdapter implements Listener4SpeedAssistExtend.Listener4SpeedCallback {

    public DefaultDownloadListener() {
        // Every model this handler creates comes from ModelFactory, so its models are
        // Listener4SpeedModel, the type the speed assist casts them to.
        super(new Listener4Assist<>(new ModelFactory()));
        Listener4SpeedAssistExtend speedAssist = new Listener4SpeedAssistExtend();
        speedAssist.setCallback(DefaultDownloadListener.this);
        // Installs the assist after super(), so the handler hands every event to it (and it calls
        // this listener's speed callbacks).
        this.delegate.setAssistExtend(speedAssist);
    }

    public static class ModelFactory implements ListenerModelHandler.ModelCreator<Listener4SpeedAssistExtend.Listener4SpeedModel> {
        private ModelFactory() {}

        @Override
        public Listener4SpeedAssistExtend.Listener4SpeedModel create(int index) {
            // Makes the Listener4SpeedModel type that the speed assist later casts to.
            return new Listener4SpeedAssistExtend.Listener4SpeedModel(index);
        }
    }
}
