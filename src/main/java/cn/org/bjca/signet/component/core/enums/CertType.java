/*
 * Five certificate choices: all, or RSA or SM2 for signing or authentication.
 */
package cn.org.bjca.signet.component.core.enums;

public enum CertType {
    ALL_CERT, RSA_SIGN_CERT, RSA_AUTH_CERT, SM2_SIGN_CERT, SM2_AUTH_CERT
}
