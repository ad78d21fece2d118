/*
 * Declares the connection parameter schema that describeConnectionInfo returns and that every
 * ConnectionInfo is validated against. The first string of each definition is its key (host, port,
 * username, password, ssl_config, connection_timeout) and the second is its display label.
 * Username and password sit in a group flagged as a credential set, and the password is marked
 * sensitive. The timeout sits in a group marked advanced.
 */
@file:JvmName("ConnectionInfoDefinitionKt")

package com.garterel.arista.eos

import com.garterel.exuno.definition.BoundedIntegerParameterDefinition
import com.garterel.exuno.definition.ConnectionInfoDefinition
import com.garterel.exuno.definition.EnumParameterDefinition
import com.garterel.exuno.definition.GroupDefinition
import com.garterel.exuno.definition.HostnameParameterDefinition
import com.garterel.exuno.definition.ParameterDefinition
import com.garterel.exuno.definition.PortParameterDefinition

/**
 * Host is the only top-level parameter without a default. It accepts a fully qualified name, a
 * short name, IPv4 or IPv6. When port, ssl_config or connection_timeout are left out, they fall
 * back to 443, "No Verify" and 30. For ssl_config, each valid value uses the same string as its
 * key and its label, so "Verify" is both stored and shown. The timeout is bounded from 0 up to
 * Integer.MAX_VALUE.
 */
val CONNECTION_INFO_DEFINITION = ConnectionInfoDefinition()
        .with(HostnameParameterDefinition("host", "Host")
                .acceptFqdn()
                .acceptShortName()
                .acceptIpv4()
                .acceptIpv6()
                .withDescription("The Arista switch to connect to."))
        .with(PortParameterDefinition("port", "Port")
                .asOptionalWithDefault(443)
                .withDescription("The port for communication to the Arista switch."))
        .with(GroupDefinition("credentials", "Credentials")
                .asCredentialSet()
                .with(ParameterDefinition("username", "Username"))
                .with(ParameterDefinition("password", "Password").asSensitive()))
        .with(EnumParameterDefinition("ssl_config", "SSL Configuration")
                .withValidValue("No Verify", "No Verify", "Uses SSL to connect to the given " +
                        "target system but will not verify the server certificate against the root certificates in the active Truststore.")
                .withValidValue("Verify", "Verify", "Uses SSL to connect to the given " +
                        "target system and will verify the server certificate against the root certificates in the active Truststore.")
                .asOptionalWithDefault("No Verify")
                .withDescription("The SSL mode to use when connecting to the target. Can be configured to use " +
                        "SSL but do not verify the target's certificate (No Verify) or use SSL and verify the target's certificate (Verify)."))
        .with(GroupDefinition("advanced", "Advanced").asAdvanced()
                .with(BoundedIntegerParameterDefinition("connection_timeout", "Connection Timeout (seconds)")
                        .asOptionalWithDefault(30)
                        .withMin(0)
                        .withMax(Integer.MAX_VALUE)
                        .withDescription("The maximum amount of time allowed for running a remote command on the target system.")))
