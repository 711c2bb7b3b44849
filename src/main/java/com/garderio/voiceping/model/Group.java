package com.garderio.voiceping.model;

/**
 * A server region: its dashboard address and the OAuth client used to sign in there.
 */
public class Group {
    String name;
    String client_id;
    String client_secret;
    String login_url;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getClient_id() { return client_id; }
    public String getClient_secret() { return client_secret; }
    public String getLogin_url() { return login_url; }
    public void setLogin_url(String login_url) { this.login_url = login_url; }
}
