/*
 * Produces a map of signing parameters for a given host name.
 */
package launcher;

import java.util.Map;

/**
 * 参数签名。
 *
 */
public interface ParamSigner {
    public Map<String, String> signParams(String host);
}
