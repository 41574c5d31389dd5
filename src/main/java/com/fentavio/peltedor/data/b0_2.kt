package com.fentavio.peltedor.data

/** A story group as the list holds it; [c] gives the group its view shows. */
class b0_2(private val group: PeltedorGroupItem) {
    fun c(): PeltedorGroupItem = group
}
