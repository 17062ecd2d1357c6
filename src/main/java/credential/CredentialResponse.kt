package credential

/**
 * The answer to a credential request.
 */
interface CredentialResponse
