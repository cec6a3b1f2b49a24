// Stand-in for the bpf utility library's FindBugs annotation: marks a class whose warnings are suppressed.
package com.bpf.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface SuppressFBWarnings {
}
