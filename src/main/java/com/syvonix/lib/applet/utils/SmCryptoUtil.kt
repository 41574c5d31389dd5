package com.syvonix.lib.applet.utils

import android.util.Base64
import com.syvonix.lib.applet.client.FinAppClient
import org.bouncycastle.crypto.digests.SM3Digest
import org.bouncycastle.crypto.engines.SM2Engine
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.bouncycastle.asn1.gm.GMNamedCurves
import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.spec.ECGenParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The SM (GM/T) cryptography of the SDK on Bouncy Castle: SM4 for its own content, SM2 keys and
 * decryption, SM3 and SHA-256 digests.
 */
class SmCryptoUtil private constructor() {

    private val provider = BouncyCastleProvider()

    /** The device's SM4 key: the first 16 bytes of the app package's SM3 digest. */
    private val contentKey by lazy {
        SecretKeySpec(sm3(runCatching { FinAppClient.application.packageName }.getOrDefault("")).copyOf(16), "SM4")
    }

    private fun sm3(data: String): ByteArray = SM3Digest().run {
        val bytes = data.toByteArray()
        update(bytes, 0, bytes.size)
        ByteArray(digestSize).also { doFinal(it, 0) }
    }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    /** SM4 of the text, marked as such; null or empty text gives "". */
    fun encodeContentBySM(content: String?): String {
        if (content.isNullOrEmpty()) return ""
        val cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", provider)
        cipher.init(Cipher.ENCRYPT_MODE, contentKey)
        return MARK + Base64.encodeToString(cipher.doFinal(content.toByteArray()), Base64.NO_WRAP)
    }

    /** The text [encodeContentBySM] encoded; marked text that was never encoded comes back as it was. */
    fun decodeContentBySM(content: String): String {
        val body = content.removePrefix(MARK)
        return try {
            val cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", provider)
            cipher.init(Cipher.DECRYPT_MODE, contentKey)
            String(cipher.doFinal(Base64.decode(body, Base64.NO_WRAP)))
        } catch (e: Exception) {
            body
        }
    }

    /** A new SM2 key pair, Base64: "publicKey" (the encoded point) and "privateKey" (d). */
    val sM2Key: MutableMap<String, String>
        get() {
            val generator = KeyPairGenerator.getInstance("EC", provider)
            generator.initialize(ECGenParameterSpec("sm2p256v1"))
            val pair = generator.generateKeyPair()
            val publicKey = pair.public as org.bouncycastle.jce.interfaces.ECPublicKey
            val privateKey = pair.private as org.bouncycastle.jce.interfaces.ECPrivateKey
            return mutableMapOf(
                "publicKey" to Base64.encodeToString(publicKey.q.getEncoded(false), Base64.NO_WRAP),
                "privateKey" to Base64.encodeToString(privateKey.d.toByteArray(), Base64.NO_WRAP)
            )
        }

    /** SM2 decryption (C1C3C2) of Base64 [data] with the Base64 private key. */
    fun decodeBySM2(data: String, base64PrivateKey: String): String {
        val curve = GMNamedCurves.getByName("sm2p256v1")
        val domain = ECDomainParameters(curve.curve, curve.g, curve.n)
        val engine = SM2Engine(SM2Engine.Mode.C1C3C2)
        engine.init(false, ECPrivateKeyParameters(BigInteger(1, Base64.decode(base64PrivateKey, Base64.NO_WRAP)), domain))
        val bytes = Base64.decode(data, Base64.NO_WRAP)
        return String(engine.processBlock(bytes, 0, bytes.size))
    }

    fun messageDigestBySHA(data: String): String = hex(MessageDigest.getInstance("SHA-256").digest(data.toByteArray()))

    fun messageDigestBySM(data: String): String = hex(sm3(data))

    companion object {
        private const val MARK = "__&SM&__"

        @get:JvmName("instance")
        val instance: SmCryptoUtil by lazy { SmCryptoUtil() }

        @JvmStatic
        fun getInstance(): SmCryptoUtil = instance

        @JvmStatic
        fun getCoreManager(): SmCryptoUtil = instance
    }
}
