// Stand-in for Facebook Conceal's SystemNativeCryptoLibrary: an empty marker, since the stand-in
// Crypto uses javax.crypto instead of a native library.
package com.facebook.crypto.util;

public class SystemNativeCryptoLibrary {
}
