package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.sdk.android.feedback.xblink.endpoint.ApiEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import app.proto.MessageExtensions;
import app.updateself.NetworkTypeDetector;
import app.updateself.TextUtil;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.ExtendableMessage;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.GeneratedExtension;
import kotlin.reflect.jvm.internal.impl.protobuf.Parser;
import ui.colors.ColorStateHelper;

/** Jobs 15 (metadata proto extensions) and 18 (small library calls). */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    private static final ExtensionRegistryLite REGISTRY = ExtensionRegistryLite.newInstance();

    static {
        for (GeneratedExtension<?, ?> e : new GeneratedExtension<?, ?>[] {
                MessageExtensions.intExtension, MessageExtensions.firstListExtension,
                MessageExtensions.secondListExtension, MessageExtensions.thirdListExtension,
                MessageExtensions.fourthListExtension, MessageExtensions.fifthListExtension,
                MessageExtensions.sixthListExtension, MessageExtensions.messageExtension,
                MessageExtensions.seventhListExtension, MessageExtensions.eighthListExtension,
                MessageExtensions.ninthListExtension, MessageExtensions.tenthListExtension}) {
            REGISTRY.add(e);
        }
    }

    private static ProtoBuf.Annotation annotation(int id) {
        return ProtoBuf.Annotation.newBuilder().setId(id).build();
    }

    private static <M extends ExtendableMessage<M>> void assertListRoundTrip(
            M message, Parser<M> parser, GeneratedExtension<M, List<ProtoBuf.Annotation>> ext) throws Exception {
        M parsed = parser.parseFrom(message.toByteString(), REGISTRY);
        assertEquals(1, parsed.getExtensionCount(ext));
        assertEquals(9, parsed.getExtension(ext, 0).getId());
        // Unregistered, the extension is not read back.
        assertEquals(0, parser.parseFrom(message.toByteString(), ExtensionRegistryLite.getEmptyRegistry()).getExtensionCount(ext));
    }

    @Test
    public void annotationListsRoundTripOnEachExtendee() throws Exception {
        ProtoBuf.Annotation a = annotation(9);
        assertListRoundTrip(ProtoBuf.Class.newBuilder().setFqName(1).addExtension(MessageExtensions.firstListExtension, a).build(),
                ProtoBuf.Class.PARSER, MessageExtensions.firstListExtension);
        assertListRoundTrip(ProtoBuf.Constructor.newBuilder().addExtension(MessageExtensions.secondListExtension, a).build(),
                ProtoBuf.Constructor.PARSER, MessageExtensions.secondListExtension);
        assertListRoundTrip(ProtoBuf.Function.newBuilder().setName(1).addExtension(MessageExtensions.thirdListExtension, a).build(),
                ProtoBuf.Function.PARSER, MessageExtensions.thirdListExtension);
        assertListRoundTrip(ProtoBuf.Property.newBuilder().setName(1).addExtension(MessageExtensions.fourthListExtension, a).build(),
                ProtoBuf.Property.PARSER, MessageExtensions.fourthListExtension);
        assertListRoundTrip(ProtoBuf.EnumEntry.newBuilder().setName(1).addExtension(MessageExtensions.seventhListExtension, a).build(),
                ProtoBuf.EnumEntry.PARSER, MessageExtensions.seventhListExtension);
        assertListRoundTrip(ProtoBuf.ValueParameter.newBuilder().setName(1).addExtension(MessageExtensions.eighthListExtension, a).build(),
                ProtoBuf.ValueParameter.PARSER, MessageExtensions.eighthListExtension);
        assertListRoundTrip(ProtoBuf.Type.newBuilder().addExtension(MessageExtensions.ninthListExtension, a).build(),
                ProtoBuf.Type.PARSER, MessageExtensions.ninthListExtension);
        assertListRoundTrip(ProtoBuf.TypeParameter.newBuilder().setId(1).setName(1).addExtension(MessageExtensions.tenthListExtension, a).build(),
                ProtoBuf.TypeParameter.PARSER, MessageExtensions.tenthListExtension);
    }

    @Test
    public void propertyExtensionsStayApartAndScalarsRoundTrip() throws Exception {
        ProtoBuf.Property property = ProtoBuf.Property.newBuilder().setName(1)
                .addExtension(MessageExtensions.fourthListExtension, annotation(150))
                .addExtension(MessageExtensions.fifthListExtension, annotation(152))
                .addExtension(MessageExtensions.fifthListExtension, annotation(1520))
                .addExtension(MessageExtensions.sixthListExtension, annotation(153))
                .setExtension(MessageExtensions.messageExtension,
                        ProtoBuf.Annotation.Argument.Value.newBuilder().setIntValue(151).build())
                .build();
        ProtoBuf.Property parsed = ProtoBuf.Property.PARSER.parseFrom(property.toByteString(), REGISTRY);
        assertEquals(1, parsed.getExtensionCount(MessageExtensions.fourthListExtension));
        assertEquals(150, parsed.getExtension(MessageExtensions.fourthListExtension, 0).getId());
        assertEquals(2, parsed.getExtensionCount(MessageExtensions.fifthListExtension));
        assertEquals(1520, parsed.getExtension(MessageExtensions.fifthListExtension, 1).getId());
        assertEquals(1, parsed.getExtensionCount(MessageExtensions.sixthListExtension));
        assertEquals(153, parsed.getExtension(MessageExtensions.sixthListExtension, 0).getId());
        assertEquals(151, parsed.getExtension(MessageExtensions.messageExtension).getIntValue());
        ProtoBuf.Property bare = ProtoBuf.Property.PARSER.parseFrom(
                ProtoBuf.Property.newBuilder().setName(1).build().toByteString(), REGISTRY);
        assertSame(ProtoBuf.Annotation.Argument.Value.getDefaultInstance(), bare.getExtension(MessageExtensions.messageExtension));

        ProtoBuf.Package pkg = ProtoBuf.Package.newBuilder().setExtension(MessageExtensions.intExtension, 42).build();
        assertEquals(Integer.valueOf(42), ProtoBuf.Package.PARSER.parseFrom(pkg.toByteString(), REGISTRY)
                .getExtension(MessageExtensions.intExtension));
        assertEquals(Integer.valueOf(0), ProtoBuf.Package.getDefaultInstance().getExtension(MessageExtensions.intExtension));
    }

    @Test
    public void colorStateHelper() {
        assertEquals(Color.TRANSPARENT, ColorStateHelper.withDefaultColor(null).getDefaultColor());
        ColorStateList red = ColorStateList.valueOf(Color.RED);
        assertSame(red, ColorStateHelper.withDefaultColor(red));

        int enabled = android.R.attr.state_enabled;
        assertTrue(ColorStateHelper.isInteractiveState(new int[] {enabled, android.R.attr.state_pressed}));
        assertTrue(ColorStateHelper.isInteractiveState(new int[] {android.R.attr.state_focused, enabled}));
        assertTrue(ColorStateHelper.isInteractiveState(new int[] {enabled, android.R.attr.state_hovered}));
        assertFalse(ColorStateHelper.isInteractiveState(new int[] {android.R.attr.state_pressed}));
        assertFalse(ColorStateHelper.isInteractiveState(new int[] {enabled, android.R.attr.state_checked}));
    }

    @Test
    public void apiEnvironmentUrls() {
        String[][] expected = {{"m", "ONLINE"}, {"wapa", "PRE"}, {"waptest", "DAILY"}};
        for (String[] e : expected) {
            ApiEnvironment env = ApiEnvironment.valueOf(e[1]);
            assertEquals("https://api." + e[0] + ".taobao.com/rest/api3.do", env.getApiUrl());
            assertEquals("https://h5." + e[0] + ".taobao.com/bizcache/2/windvane/config/", env.getConfigUrl());
        }
    }

    @Test
    public void textUtil() throws Exception {
        assertEquals("", TextUtil.trimText(null));
        assertEquals("", TextUtil.trimText(" \n\t "));
        assertEquals("a\n\n b", TextUtil.trimText("\n  a\n\n b \n"));
        // Read back with the same (default-locale) format: whole percent, from a fraction.
        assertEquals(0.26, TextUtil.percentFormat.parse(TextUtil.formatPercent(0.256f)).doubleValue(), 1e-9);
        assertEquals(1.0, TextUtil.percentFormat.parse(TextUtil.formatPercent(1f)).doubleValue(), 1e-9);
    }

    private static int type(NetworkTypeDetector detector, NetworkInfo info) {
        shadowOf(detector.connectivityManager).setActiveNetworkInfo(info);
        return detector.getNetworkType();
    }

    private static NetworkInfo info(int type, boolean available, String extra) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, available, NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(extra);
        return info;
    }

    @Test
    public void networkTypeDetector() {
        NetworkTypeDetector detector = new NetworkTypeDetector(RuntimeEnvironment.getApplication());
        assertEquals(1, type(detector, info(ConnectivityManager.TYPE_WIFI, true, null)));
        assertTrue(detector.isWifiConnected());
        assertEquals(2, type(detector, info(ConnectivityManager.TYPE_MOBILE, true, "cmnet")));
        assertFalse(detector.isWifiConnected());
        assertTrue(detector.isNetworkAvailable());
        assertEquals(3, type(detector, info(ConnectivityManager.TYPE_MOBILE_HIPRI, true, "3gwap")));
        assertEquals(3, type(detector, info(ConnectivityManager.TYPE_MOBILE, true, "uniwap")));
        assertEquals(4, type(detector, info(ConnectivityManager.TYPE_WIMAX, true, null)));
        assertEquals(5, type(detector, info(ConnectivityManager.TYPE_ETHERNET, true, null)));
        assertEquals(0, type(detector, info(ConnectivityManager.TYPE_WIFI, false, null)));
        assertEquals(0, type(detector, null));
        assertFalse(detector.isNetworkAvailable());
        detector.connectivityManager = null;
        assertEquals(0, detector.getNetworkType());
    }
}
