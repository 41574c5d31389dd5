package com.syvonix.lib.applet.utils

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** AES encryption of short texts (such as a contact) with a key made from a passphrase; Base64 out. */
object EncryptUtils {

    fun encrypt(text: String, key: String): String {
        val keySpec = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).copyOf(16), "AES")
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, keySpec) }
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray()))
    }
}
