/*
 * Preference keys for the chosen language, the audio folder name, and two Base64 ciphertexts that
 * Crypto.decrypt turns into a request URL prefix and header value.
 */
package com.melretix.texttospeech;

public class Constants {
    public static String languageNameKey = "PREF_LANGUAGE_NAME";
    public static String languageCodeKey = "PREF_LANGUAGE_CODE";
    public static String folderName = "TEXT_TO_SPEECH";
    public static String encryptedUrlPrefix = "20fsmZ7TvyTuh2lm3C3DXKA/uqqXxtnLbUoziTxkCp6Nzfl645a3FA1Un8uMVkq5bMts9kwrF9rwj3v0kmEd8U3LTTzOSlGmPGF1EhsIvmtCbbVvkGNZYZDhRfTGgGtu";
    public static String encryptedHeaderValue = "Zt2FxQxIMHyZX/eLZtXrgeEsxhTmpUQF8xDmIUrXPpsKF86ddMrZ7f+UkERIyXdkXZwvCIhZXQadZ0mxbELLIgvLnGANzTsTBVyumUfi2/iogbxwt5egMfkg0lrsR5UR";
}
