package config

/**
 * Values the API client sends: the value of the API header, and the RSA public key (PEM) that the
 * request timestamp is encrypted with. The key was made for this project; its private half is not
 * part of the source.
 */
object AppConfig {
    const val headerValue = "com.unblock.proxy.turbo.vpn.master"

    val publicKey = """
        -----BEGIN PUBLIC KEY-----
        MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApRRNW3rgTJ1znivLcC50
        NWW/LtJZ5en6Y6MGzBaisAWCbQdHniMjVPk5EIKH/oecGOwqla4oN+cNTU+Hp8bu
        8yUQQy+I8H0MfQRGt0pXoo3DD/W+Du5zMjS6EJLQSvlLyVKMYDOo1Ck2wrd7oT2K
        TOvLRJoNwpQHwIktZsOQx/SKaeRDPlX3wnq/33e5znd+2TYfQ3H9bZDOdxld2MVI
        ODJv8g0JZgFpNvU5WX44IZCnfWfsYpwCYaiWRwYxRRcxH5q6pMrO3EPJAJwUFzVa
        5TxConrWtz1Pg7w17ZdivaaApB3S8zvfrurySUp+pa1DwqhUQ8IRLB7oVt/mmeWd
        rQIDAQAB
        -----END PUBLIC KEY-----
    """.trimIndent()
}
