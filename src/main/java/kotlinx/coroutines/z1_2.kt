/*
 * Holds a lateinit job that must be set before dispose, which passes this object to job.N0.
 */
package kotlinx.coroutines

abstract class z1_2 : d0_2(), z0_2, n1_2 {
    lateinit var job: a2_2

    override fun dispose() = job.N0(this)
    override fun toString() = "${m0_2.a(this)}@${m0_2.b(this)}[job@${m0_2.b(job)}]"
    override fun a(): f2_2? = null
    override fun b(): Boolean = true
}
