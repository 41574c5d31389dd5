package component

/** An item of the home list; the list's diffing asks it whether another item stands for the same thing. */
interface HomeComponent {
    fun isSameComponent(component: HomeComponent): Boolean
}
