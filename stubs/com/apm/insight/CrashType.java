// Stand-in for the APM Insight crash SDK's CrashType (not served by any registry).
package com.apm.insight;

public enum CrashType {
    JAVA
}
