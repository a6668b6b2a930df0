/*
 * Holds the client id, client secret and environment that the SDK uses, built through the nested
 * Builder, which defaults to the sandbox environment. build hands the Builder to the private
 * constructor, which normalizes both strings through StringUtils; isValid and getEnvironment then
 * check what was stored.
 */
package com.priralor.android;

import unnamed.StringUtils;

public class Config {
    public static final int ENVIRONMENT_LIVE = 200;
    public static final int ENVIRONMENT_SANDBOX = 100;

    public static class Builder
    {
        private String clientId;
        private String clientSecret;
        private int environment;

        public Builder(String clientId, String clientSecret)
        {
            this.clientId          = clientId;
            this.clientSecret      = clientSecret;
            this.environment =  ENVIRONMENT_SANDBOX;
        }

        String getClientId() {
            return clientId;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        String getClientSecret() { return clientSecret; }

        public Builder setClientSecret(String clientSecret) { this.clientSecret=clientSecret; return this; }


        int getEnvironment() {
            return environment;
        }

        public Builder setEnvironment(int environment) { this.environment=environment; return this; }


        public Config build()
        {
            return new Config(this);
        }
    }
    private String clientId,clientSecret;
    private int environment = ENVIRONMENT_SANDBOX;

    private Config()
    {}

    /**
     * Goes through the public setters, and those setters do not normalize, so later setter calls
     * store values exactly as given.
     */
    private Config(Builder builder)
    {
        setClientId(StringUtils.normalize(builder.getClientId()));
        setClientSecret(StringUtils.normalize(builder.getClientSecret()));
        setEnvironment(builder.getEnvironment());

    }


    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecretCode) {
        this.clientSecret = clientSecretCode;
    }

    public int getEnvironment() {
        // Any value other than the two constants falls back to sandbox and also overwrites the
        // field, e.g. 150 becomes 100.
        if(environment != ENVIRONMENT_SANDBOX && environment != ENVIRONMENT_LIVE)
            environment = ENVIRONMENT_SANDBOX;

        return environment;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    /**
     * Both strings must be non-empty by StringUtils.isEmpty; environment is not checked because
     * getEnvironment already falls back to sandbox.
     */
    public boolean isValid() {
        return !(StringUtils.isEmpty(clientId) || StringUtils.isEmpty(clientSecret));
    }
}
