package unnamed;

import java.util.List;

/** Stand-in for a media library's decoder selector under its short name. */
public interface ry0 {
    List a(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws f31;
}
