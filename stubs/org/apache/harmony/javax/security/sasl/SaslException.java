package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

/**
 * Stand-in for the SASL failure of the Android port of javax.security.sasl, which no registry
 * serves: the IM login only tells it apart by its type (see README, "Stand-ins").
 */
public class SaslException extends IOException {
  private static final long serialVersionUID = 4579784287983423626L;
}
