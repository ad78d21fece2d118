package com.garterel.arista.eos.definition
