package unnamed;

import java.util.Base64;

/**
 * The built-in root certificate that every guard file's signer must chain to. Its private key
 * is kept by the stand-in publisher (stubs/publisher/root.key).
 */
public final class CertificateData
{
	/** DER encoding of the root certificate. */
	public static final byte[] certificateBytes = Base64.getDecoder().decode(
		"MIIDPzCCAiegAwIBAgIJALfnb97575q1MA0GCSqGSIb3DQEBCwUAMD0xGDAWBgNVBAoTD0ph" +
		"dmEgTGl2ZVVwZGF0ZTEhMB8GA1UEAxMYTGl2ZVVwZGF0ZSBTdGFuZC1pbiBSb290MB4XDTAw" +
		"MDEwMTAwMDAwMFoXDTQ5MTIzMTAwMDAwMFowPTEYMBYGA1UEChMPSmF2YSBMaXZlVXBkYXRl" +
		"MSEwHwYDVQQDExhMaXZlVXBkYXRlIFN0YW5kLWluIFJvb3QwggEiMA0GCSqGSIb3DQEBAQUA" +
		"A4IBDwAwggEKAoIBAQCtkFm+mN1lWPas0U3AceWUmXuFSjJISHe9+DLFiquAG0dVip+DV4kV" +
		"pP4z/KI1f2gSobNqAqZzBrdMFNJ7n7kCW66easN/NCbDNznSF4BusBa6yWU4CTTECMxx2ZUu" +
		"V7y5dO0oMBUr5PN3bztJ/jLxipjPoLQS+NVa+o5hQ2pVb692VIBcYK9KBRRH4yLolciBzDhT" +
		"YJodOjUnmJ74VWEVdkgwGefLAq4wdl6H2ErfWkTw0qWraJkF6voj+MSOwX0OIfiLFOn7Mgmu" +
		"I1upReTnHWP5YhfPgQr8a6zvbIm7OTZx6SbsMHTBWLBSPiphvsVCsRtjaxWqH/demmyoF0sJ" +
		"AgMBAAGjQjBAMA8GA1UdEwEB/wQFMAMBAf8wDgYDVR0PAQH/BAQDAgEGMB0GA1UdDgQWBBQu" +
		"LqZE/OEAg1HnTUbQsq2C91I0mjANBgkqhkiG9w0BAQsFAAOCAQEAmYHnkKBLX/qS6mNSnlgW" +
		"84rp6cF66FQBZlNym3dMz/NHg0gXoxSVjFxN00ADiok9hGepQqWcISlFB8o6V03UvvlBjm35" +
		"5V+YanVzd15Uy5IZJtcV7JnASxqO1/rB5ZOyjqnM812h0N9HrlVpzFItxDchjebNvTWTGulb" +
		"94trGYFRUOBovJNQ2o5t2MoBqw0JI1HOHrtodMW/8SvfPsXuj9guJd6Qw38yoGzWF7WkS+y5" +
		"/33lM+KdOuUSE7SOJWOZZB0abGdhd0uZsCzyQHCCyYHKVnu6gYGQejPikZePlthchoiOEcge" +
		"ulX9YFajJ5OqmF4FGBOozW4ZQ+qwV0BtwA==");
}
