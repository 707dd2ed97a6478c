package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a media library's decoder query under its short name, over MediaCodecList. */
public final class h31 {
    /** The names of the device's decoders for the MIME type, only secure or tunnelling ones when asked. */
    public static List e(String mimeType, boolean secure, boolean tunneling) throws f31 {
        List names = new ArrayList();
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                for (String type : info.isEncoder() ? new String[0] : info.getSupportedTypes()) {
                    MediaCodecInfo.CodecCapabilities capabilities = type.equalsIgnoreCase(mimeType)
                            ? info.getCapabilitiesForType(type) : null;
                    if (capabilities != null
                            && (!secure || capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback))
                            && (!tunneling || capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback))) {
                        names.add(info.getName());
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new f31(e);
        }
        return names;
    }
}
