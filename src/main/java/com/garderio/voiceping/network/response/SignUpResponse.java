package com.garderio.voiceping.network.response;

/**
 * Body of a successful sign-up; the app signs in next and reads nothing from it.
 */
public class SignUpResponse {
}
