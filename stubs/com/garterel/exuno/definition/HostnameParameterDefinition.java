package com.garterel.exuno.definition;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the Exuno platform SDK: a host parameter accepting the kinds of host it is told to accept.
 */
public class HostnameParameterDefinition extends ParameterDefinition {
    private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?";
    private static final Pattern SHORT_NAME = Pattern.compile(LABEL);
    private static final Pattern FQDN = Pattern.compile("(" + LABEL + "\\.)+[A-Za-z][A-Za-z0-9-]*[A-Za-z0-9]\\.?");
    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IPV4 = Pattern.compile(OCTET + "(\\." + OCTET + "){3}");
    private static final Pattern HEXTET = Pattern.compile("[0-9A-Fa-f]{1,4}");

    private final List<String> accepted = new ArrayList<>();

    public HostnameParameterDefinition(String key, String label) {
        super(key, label);
    }

    public HostnameParameterDefinition acceptFqdn() { accepted.add("FQDN"); return this; }

    public HostnameParameterDefinition acceptShortName() { accepted.add("short name"); return this; }

    public HostnameParameterDefinition acceptIpv4() { accepted.add("IPv4 address"); return this; }

    public HostnameParameterDefinition acceptIpv6() { accepted.add("IPv6 address"); return this; }

    @Override
    protected String checkValue(String value) {
        boolean matches = accepted.contains("FQDN") && FQDN.matcher(value).matches() && value.length() <= 253
                || accepted.contains("short name") && SHORT_NAME.matcher(value).matches()
                || accepted.contains("IPv4 address") && IPV4.matcher(value).matches()
                || accepted.contains("IPv6 address") && isIpv6(value);
        return matches ? null : "The value of " + getLabel() + " must be a " + String.join(" or ", accepted) + ".";
    }

    private static boolean isIpv6(String value) {
        String[] halves = value.split("::", -1);
        if (halves.length > 2) return false;
        int groups = 0;
        for (String half : halves) {
            if (half.isEmpty()) continue;
            String[] parts = half.split(":", -1);
            for (int i = 0; i < parts.length; i++) {
                boolean last = i == parts.length - 1 && half == halves[halves.length - 1];
                if (last && IPV4.matcher(parts[i]).matches()) groups += 2;
                else if (HEXTET.matcher(parts[i]).matches()) groups++;
                else return false;
            }
        }
        return halves.length == 2 ? groups < 8 : groups == 8;
    }

    @Override
    protected String describe() {
        return "host (" + String.join(", ", accepted) + ")";
    }
}
