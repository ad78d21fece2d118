/*
 * Declares shared top-level values: seven ExUnoCategory instances, each built from one descriptive
 * string, and one metric type string.
 */
package com.garterel.arista.eos.definition

import com.garterel.exuno.common.ExUnoCategory

val LLDP_CATEGORY = ExUnoCategory("LLDP Configuration")

val LACP_STATE_CATEGORY = ExUnoCategory("LACP State")

val PHYSICAL_STATISTICS_CATEGORY = ExUnoCategory("Physical Statistics")

val SPANNING_TREE_PERFORMANCE_CATEGORY = ExUnoCategory("Spanning Tree Performance")

val SPANNING_TREE_CONFIGURATION_CATEGORY = ExUnoCategory("Spanning Tree Configuration")

val SECURITY_CATEGORY = ExUnoCategory("Security")

val SWITCHPORT_CATEGORY = ExUnoCategory("Switchport")

/**
 * Unlike the values above, this is a plain String rather than an ExUnoCategory.
 */
val ID_METRIC_TYPE = "id"
