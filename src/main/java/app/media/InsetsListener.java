/*
 * Gathers several unrelated callbacks in one class: view padding from window insets, camera and
 * EGL hand-offs, decoding serialized key records, and transition dispatch. The constructor's int
 * is the only state, and onApplyWindowInsets, parseKey and applyTo each switch on it with their
 * own set of recognised values. The same number therefore means different things per method. For
 * example, value 7 parses AES-EAX keys in parseKey but falls to the bottom-padding default in the
 * inset callback and to onResume in applyTo. parseKey checks the type URL, decodes the protobuf
 * payload, validates sizes and prefix, then assembles parameters and a key through builder
 * objects.
 */
package app.media;

import android.view.View;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.internal.CameraUseCaseAdapter;

import com.braritia.ui.AccountActivity;
import com.braritia.ui.GoLiveActivity;
import com.braritia.ui.GoPremiumActivity;
import com.braritia.ui.VideoListActivity;
import com.braritia.ui.VideoPlayerActivity;
import com.braritia.ui.WatchActivity;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import app.aead.AeadVariant;
import app.aead.AesEaxParams;
import app.aead.AesGcmParams;
import app.aead.AesGcmSivParams;
import app.aead.ChaCha20Poly1305Keys;
import app.aead.XChaCha20Poly1305Keys;
import app.binding.ActivityVideoListBinding;
import app.checks.Intrinsics;
import app.cloud.CloudRepository;
import app.core.DelegatingHolder;
import app.insets.WindowInsetsListener;
import app.insets.WindowInsetsState;
import app.keys.CryptoKey;
import app.keys.KeyAccess;
import app.mac.AesCmacParams;
import app.mac.AesCmacVariants;
import app.mac.HmacConversions;
import app.mac.HmacParams;
import app.mac.MacVariant;
import app.parsing.KeyParseFunction;
import app.proto.AesCmacKeyProto;
import app.proto.AesEaxKeyProto;
import app.proto.AesGcmKeyProto;
import app.proto.AesGcmSivKeyProto;
import app.proto.ChaCha20Poly1305KeyProto;
import app.proto.HmacKeyProto;
import app.proto.PrefixType;
import app.proto.XChaCha20Poly1305KeyProto;
import app.result.ResultCallback;
import app.serialization.ProtoKeyRecord;
import app.text.Texts;
import app.transition.ListenerNotifier;
import app.transition.TransitionObserver;
import app.transition.TransitionSource;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import org.webrtc.EglThread;

public final class InsetsListener implements WindowInsetsListener, ResultCallback, ImageReaderProxy.OnImageAvailableListener,
        Preview.SurfaceProvider, EglThread.ReleaseMonitor, ListenerNotifier, KeyParseFunction {
    /**
     * Selector read by the three switching methods; fixed at construction.
     */
    public final int value;

    public InsetsListener(int i) {
        this.value = i;
    }

    @Override
    public void onChanged(Object obj) {
        ((Boolean) obj).booleanValue();
        int i = GoLiveActivity.FLAG_NONE;
    }

    /**
     * Values 0, 2, 3, 4 and 5 set the view's top padding to the top of inset mask 1. Every other
     * value, 1 included, sets the bottom padding to the bottom of mask 7. Only one edge changes
     * per call, the other three keep the view's current padding, and the insets are returned as
     * received.
     */
    @Override
    public WindowInsetsState onApplyWindowInsets(View view, WindowInsetsState insets) {
        switch (this.value) {
            case 0:
                int i = AccountActivity.Companion;
                Intrinsics.checkNotNullParameter(view, "view");
                int top = insets.impl.getInsets(1).top;
                // setPadding replaces rather than adds, so repeated inset dispatches don't stack.
                // A top inset of 63 gives paddingTop 63 on every pass, and any top padding from
                // the layout is overwritten.
                view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
                return insets;
            case 2:
                int i2 = GoPremiumActivity.zero;
                Intrinsics.checkNotNullParameter(view, "view");
                int top2 = insets.impl.getInsets(1).top;
                view.setPadding(view.getPaddingLeft(), top2, view.getPaddingRight(), view.getPaddingBottom());
                return insets;
            case 3:
                int i3 = VideoListActivity.FLAG_NONE;
                Intrinsics.checkNotNullParameter(view, "view");
                int top3 = insets.impl.getInsets(1).top;
                view.setPadding(view.getPaddingLeft(), top3, view.getPaddingRight(), view.getPaddingBottom());
                return insets;
            case 4:
                int i4 = VideoPlayerActivity.FLAG_NONE;
                Intrinsics.checkNotNullParameter(view, "view");
                int top4 = insets.impl.getInsets(1).top;
                view.setPadding(view.getPaddingLeft(), top4, view.getPaddingRight(), view.getPaddingBottom());
                return insets;
            case 5:
                int i5 = WatchActivity.FLAG_NONE;
                Intrinsics.checkNotNullParameter(view, "view");
                int top5 = insets.impl.getInsets(1).top;
                view.setPadding(view.getPaddingLeft(), top5, view.getPaddingRight(), view.getPaddingBottom());
                return insets;
            // Reached for 1 and for any value outside 0–5, e.g. 7 or 22.
            default:
                int i6 = WatchActivity.FLAG_NONE;
                Intrinsics.checkNotNullParameter(view, "view");
                int bottom = insets.impl.getInsets(7).bottom;
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
                return insets;
        }
    }

    /**
     * These three camera and EGL callbacks ignore value and pass their argument straight to a
     * static method, so every instance behaves the same here.
     */
    @Override
    public void onImageAvailable(ImageReaderProxy imageReaderProxy) {
        ImageCapture.b(imageReaderProxy);
    }

    @Override
    public boolean onRelease(EglThread eglThread) {
        // The helper's boolean is returned unchanged.
        return EglThread.b(eglThread);
    }

    @Override
    public void onSurfaceRequested(SurfaceRequest surfaceRequest) {
        CameraUseCaseAdapter.a(surfaceRequest);
    }

    /**
     * Decodes one serialized key record into a key object. Value 7 expects AES-EAX, 8 AES-GCM, 9
     * AES-GCM-SIV, 10 ChaCha20-Poly1305, 11 XChaCha20-Poly1305 and 14 AES-CMAC; anything else
     * expects HMAC. Each branch compares the type URL before its try block, so a mismatch surfaces
     * as IllegalArgumentException, never as GeneralSecurityException. Only payloads with version 0
     * are accepted.
     */
    public CryptoKey parseKey(ProtoKeyRecord serialization) throws GeneralSecurityException {
        // Passed with the raw key bytes to DelegatingHolder.copySecretBytes in every branch; the
        // result becomes the key material.
        KeyAccess access = KeyAccess.INSTANCE;
        switch (this.value) {
            // default is the HMAC branch, so values such as 0, 12 or 22 all parse HMAC keys.
            default:
                if (!((String) serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
                }
                try {
                    // Uses the empty extension registry. Malformed bytes raise
                    // InvalidProtocolBufferException, which the catch below converts.
                    HmacKeyProto hmacKey = HmacKeyProto.parseFrom((ByteString) serialization.value, ExtensionRegistryLite.getEmptyRegistry());
                    if (hmacKey.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // Builder fields are cleared and variant preset to HMAC_DEFAULT, then each one
                    // is overwritten from the proto and the record's prefix before build().
                    CloudRepository parametersBuilder = new CloudRepository();
                    parametersBuilder.keySize = null;
                    parametersBuilder.tagSize = null;
                    parametersBuilder.hashType = null;
                    parametersBuilder.variant = MacVariant.HMAC_DEFAULT;
                    // Key size is the length of the stored key bytes, e.g. 32 bytes gives keySize
                    // 32.
                    parametersBuilder.keySize = hmacKey.getKeyValue().size();
                    parametersBuilder.tagSize = hmacKey.getParams().getTagSize();
                    parametersBuilder.hashType = HmacConversions.toHashType(hmacKey.getParams().getHash());
                    PrefixType prefixType = (PrefixType) serialization.outputPrefix;
                    parametersBuilder.variant = HmacConversions.toVariant(prefixType);
                    // If an IllegalArgumentException is thrown by the hash or variant conversion
                    // or by build(), the catch below turns it into GeneralSecurityException.
                    HmacParams hmacParams = parametersBuilder.build();
                    // Key builder slots: first takes the parameters, second the key bytes, third
                    // the ID requirement.
                    ActivityVideoListBinding keyBuilder = new ActivityVideoListBinding(12);
                    keyBuilder.second = null;
                    keyBuilder.third = null;
                    keyBuilder.first = hmacParams;
                    keyBuilder.second = DelegatingHolder.copySecretBytes(hmacKey.getKeyValue().toByteArray(), access);
                    // A cast rather than an unboxing, so a null ID requirement reaches the builder
                    // as null.
                    keyBuilder.third = (Integer) serialization.idRequirement;
                    return keyBuilder.buildHmacKey();
                } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                    throw new GeneralSecurityException("Parsing HmacKey failed");
                }
            case 7:
                if (!((String) serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters");
                }
                try {
                    AesEaxKeyProto eaxKey = AesEaxKeyProto.parseFrom((ByteString) serialization.value, ExtensionRegistryLite.getEmptyRegistry());
                    if (eaxKey.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // Starts as NO_PREFIX and keeps it only when the prefix ordinal is 3.
                    AeadVariant variant = AeadVariant.AES_EAX_NO_PREFIX;
                    int keySize = eaxKey.getKeyValue().size();
                    // Key length must be 16, 24 or 32 bytes. A 20-byte key raises
                    // InvalidAlgorithmParameterException, which this branch doesn't catch, so it
                    // leaves parseKey as is.
                    if (keySize != 16 && keySize != 24 && keySize != 32) {
                        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(keySize)));
                    }
                    int ivSize = eaxKey.getParams().getIvSize();
                    // IV size comes from the proto params and must be 12 or 16.
                    if (ivSize != 12 && ivSize != 16) {
                        throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", Integer.valueOf(ivSize)));
                    }
                    PrefixType prefixType = (PrefixType) serialization.outputPrefix;
                    // Prefix ordinal 1 gives AES_EAX_TINK, 2 and 4 give AES_EAX_CRUNCHY, and 3
                    // keeps NO_PREFIX. Any other ordinal throws with the prefix's number in the
                    // message.
                    int ordinal = prefixType.ordinal();
                    if (ordinal == 1) {
                        variant = AeadVariant.AES_EAX_TINK;
                    } else if (ordinal != 2) {
                        if (ordinal != 3) {
                            if (ordinal != 4) {
                                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                            }
                            variant = AeadVariant.AES_EAX_CRUNCHY;
                        }
                    } else {
                        variant = AeadVariant.AES_EAX_CRUNCHY;
                    }
                    ActivityVideoListBinding keyBuilder = new ActivityVideoListBinding(7);
                    keyBuilder.second = null;
                    keyBuilder.third = null;
                    // Passes key size from the bytes, IV size from the proto, a fixed 16 and the
                    // chosen variant.
                    keyBuilder.first = new AesEaxParams(keySize, ivSize, 16, variant);
                    keyBuilder.second = DelegatingHolder.copySecretBytes(eaxKey.getKeyValue().toByteArray(), access);
                    keyBuilder.third = (Integer) serialization.idRequirement;
                    return keyBuilder.buildAesEaxKey();
                } catch (InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing AesEaxcKey failed");
                }
            case 8:
                if (!((String) serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
                }
                try {
                    AesGcmKeyProto gcmKey = AesGcmKeyProto.parseFrom((ByteString) serialization.value, ExtensionRegistryLite.getEmptyRegistry());
                    if (gcmKey.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // Same version, key-size and prefix checks as the EAX branch, but no IV is
                    // read from the proto.
                    AeadVariant variant = AeadVariant.AES_GCM_NO_PREFIX;
                    int keySize = gcmKey.getKeyValue().size();
                    if (keySize != 16 && keySize != 24 && keySize != 32) {
                        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(keySize)));
                    }
                    PrefixType prefixType = (PrefixType) serialization.outputPrefix;
                    int ordinal = prefixType.ordinal();
                    if (ordinal == 1) {
                        variant = AeadVariant.AES_GCM_TINK;
                    } else if (ordinal != 2) {
                        if (ordinal != 3) {
                            if (ordinal != 4) {
                                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                            }
                            variant = AeadVariant.AES_GCM_CRUNCHY;
                        }
                    } else {
                        variant = AeadVariant.AES_GCM_CRUNCHY;
                    }
                    ActivityVideoListBinding keyBuilder = new ActivityVideoListBinding(8);
                    keyBuilder.second = null;
                    keyBuilder.third = null;
                    // IV size 12 and 16 are fixed here rather than read from the record.
                    keyBuilder.first = new AesGcmParams(keySize, 12, 16, variant);
                    keyBuilder.second = DelegatingHolder.copySecretBytes(gcmKey.getKeyValue().toByteArray(), access);
                    keyBuilder.third = (Integer) serialization.idRequirement;
                    return keyBuilder.buildAesGcmKey();
                } catch (InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing AesGcmKey failed");
                }
            case 9:
                if (!((String) serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
                }
                try {
                    AesGcmSivKeyProto gcmSivKey = AesGcmSivKeyProto.parseFrom((ByteString) serialization.value, ExtensionRegistryLite.getEmptyRegistry());
                    if (gcmSivKey.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    AeadVariant variant = AeadVariant.AES_GCM_SIV_NO_PREFIX;
                    int keySize = gcmSivKey.getKeyValue().size();
                    // GCM-SIV accepts only 16- or 32-byte keys, so a 24-byte key that the GCM
                    // branch accepts is rejected here.
                    if (keySize != 16 && keySize != 32) {
                        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", Integer.valueOf(keySize)));
                    }
                    PrefixType prefixType = (PrefixType) serialization.outputPrefix;
                    int ordinal = prefixType.ordinal();
                    if (ordinal == 1) {
                        variant = AeadVariant.AES_GCM_SIV_TINK;
                    } else if (ordinal != 2) {
                        if (ordinal != 3) {
                            if (ordinal != 4) {
                                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                            }
                            variant = AeadVariant.AES_GCM_SIV_CRUNCHY;
                        }
                    } else {
                        variant = AeadVariant.AES_GCM_SIV_CRUNCHY;
                    }
                    ActivityVideoListBinding keyBuilder = new ActivityVideoListBinding(9);
                    keyBuilder.second = null;
                    keyBuilder.third = null;
                    // Only key size and variant go into these parameters.
                    keyBuilder.first = new AesGcmSivParams(keySize, variant);
                    keyBuilder.second = DelegatingHolder.copySecretBytes(gcmSivKey.getKeyValue().toByteArray(), access);
                    keyBuilder.third = (Integer) serialization.idRequirement;
                    return keyBuilder.buildAesGcmSivKey();
                } catch (InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
                }
            case 10:
                if (!((String) serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
                }
                try {
                    ChaCha20Poly1305KeyProto chachaKey = ChaCha20Poly1305KeyProto.parseFrom((ByteString) serialization.value, ExtensionRegistryLite.getEmptyRegistry());
                    if (chachaKey.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    PrefixType prefixType = (PrefixType) serialization.outputPrefix;
                    int ordinal = prefixType.ordinal();
                    // The nested conditional maps ordinal 1 to TINK, 2 and 4 to CRUNCHY and 3 to
                    // NO_PREFIX. Any other ordinal yields null, which becomes the exception below.
                    AeadVariant variant = ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? null : AeadVariant.CHACHA20_POLY1305_CRUNCHY : AeadVariant.CHACHA20_POLY1305_NO_PREFIX : AeadVariant.CHACHA20_POLY1305_CRUNCHY : AeadVariant.CHACHA20_POLY1305_TINK;
                    if (variant != null) {
                        // This branch checks no key length; the bytes go straight to
                        // ChaCha20Poly1305Keys.create with the variant and ID requirement.
                        return ChaCha20Poly1305Keys.create(variant, DelegatingHolder.copySecretBytes(chachaKey.getKeyValue().toByteArray(), access), (Integer) serialization.idRequirement);
                    }
                    throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                } catch (InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
                }
            case 11:
                if (!((String) serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
                }
                try {
                    XChaCha20Poly1305KeyProto xchachaKey = XChaCha20Poly1305KeyProto.parseFrom((ByteString) serialization.value, ExtensionRegistryLite.getEmptyRegistry());
                    if (xchachaKey.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    PrefixType prefixType = (PrefixType) serialization.outputPrefix;
                    int ordinal = prefixType.ordinal();
                    // Same ordinal mapping as the ChaCha20-Poly1305 branch, with the XChaCha20
                    // variants.
                    AeadVariant variant = ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? null : AeadVariant.XCHACHA20_POLY1305_CRUNCHY : AeadVariant.XCHACHA20_POLY1305_NO_PREFIX : AeadVariant.XCHACHA20_POLY1305_CRUNCHY : AeadVariant.XCHACHA20_POLY1305_TINK;
                    if (variant != null) {
                        return XChaCha20Poly1305Keys.create(variant, DelegatingHolder.copySecretBytes(xchachaKey.getKeyValue().toByteArray(), access), (Integer) serialization.idRequirement);
                    }
                    throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                } catch (InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
                }
            case 14:
                if (!((String) serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters");
                }
                try {
                    AesCmacKeyProto cmacKey = AesCmacKeyProto.parseFrom((ByteString) serialization.value, ExtensionRegistryLite.getEmptyRegistry());
                    if (cmacKey.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // CMAC parameter builder: first and second are cleared and third preset to
                    // AES_CMAC_DEFAULT. setKeySize then takes the key's byte length.
                    ActivityVideoListBinding parametersBuilder = new ActivityVideoListBinding(11);
                    parametersBuilder.first = null;
                    parametersBuilder.second = null;
                    parametersBuilder.third = MacVariant.AES_CMAC_DEFAULT;
                    parametersBuilder.setKeySize(cmacKey.getKeyValue().size());
                    int tagSize = cmacKey.getParams().getTagSize();
                    // Tag size must lie in 10..16 inclusive, so 10 and 16 pass while 9 or 17
                    // throw. This GeneralSecurityException is outside the catch list and escapes
                    // unchanged.
                    if (tagSize < 10 || 16 < tagSize) {
                        throw new GeneralSecurityException(Texts.concat(tagSize, "Invalid tag size for AesCmacParameters: "));
                    }
                    parametersBuilder.second = tagSize;
                    // The preset default is replaced by the variant from
                    // AesCmacVariants.fromPrefix. An IllegalArgumentException from it or from
                    // buildAesCmacParams is converted by the catch below.
                    parametersBuilder.third = AesCmacVariants.fromPrefix((PrefixType) serialization.outputPrefix);
                    AesCmacParams cmacParams = parametersBuilder.buildAesCmacParams();
                    // A separate builder then assembles the key from these parameters, the key
                    // bytes and the ID requirement.
                    ActivityVideoListBinding keyBuilder = new ActivityVideoListBinding(10);
                    keyBuilder.second = null;
                    keyBuilder.third = null;
                    keyBuilder.first = cmacParams;
                    keyBuilder.second = DelegatingHolder.copySecretBytes(cmacKey.getKeyValue().toByteArray(), access);
                    keyBuilder.third = (Integer) serialization.idRequirement;
                    return keyBuilder.buildAesCmacKey();
                } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                    throw new GeneralSecurityException("Parsing AesCmacKey failed");
                }
        }
    }

    /**
     * Fires one observer event chosen by value: 22 start, 23 end and 24 cancel, each receiving
     * source. 25 pauses, and any other value resumes; those two calls don't receive source.
     */
    @Override
    public void applyTo(TransitionObserver observer, TransitionSource source) {
        switch (this.value) {
            case 22:
                observer.onStart(source);
                break;
            case 23:
                observer.onEnd(source);
                break;
            case 24:
                observer.onCancel(source);
                break;
            case 25:
                observer.onPause();
                break;
            default:
                observer.onResume();
                break;
        }
    }
}
