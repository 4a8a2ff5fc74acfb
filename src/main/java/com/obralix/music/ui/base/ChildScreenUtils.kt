/*
 * Extension functions that read and change a ScreenStack's screens map, which is keyed by screen
 * tag. They treat the last key as the top child and stackTag as the tag of the child currently
 * shown.
 */
@file:JvmName("ChildScreenUtils")

package com.obralix.music.ui.base

fun ScreenStack.getTopChildKey(): String? {
    return screens.keys.lastOrNull()
}

fun ScreenStack.getCurrentChildScreen(): Screen? {
    return stackTag?.let { screens[it] }
}

fun ScreenStack.isCurrentChildScreen(): Boolean {
    return if (this is Screen)
        // A Screen counts as current only when its own stack reports isEmpty2 and that stack's tag
        // equals its own tag, while stacks that are not Screens always count as current.
        this.screenStack?.isEmpty2() == true
                && this.screenStack?.stackTag == this.screenTag
    else true
}

fun ScreenStack.pushChildScreen(childScreen: Screen) {
    childScreen.screenTag?.let { tag ->
        screens.remove(tag)
        screens[tag] = childScreen
    }

    if (childScreen is ScreenStack) {
        childScreen.peek()?.let {
            childScreen.push(it)
        }
    }
}

fun ScreenStack.removeChildScreen(childScreen: Screen) {
    val tag = childScreen.screenTag
    // This is checked before removal, and when the shown child goes, the entry now last is told it
    // is shown, while stackTag itself is left unchanged.
    val isTagCurrentShowing = stackTag == tag

    screens.remove(tag)
    if (isTagCurrentShowing) {
        screens.entries.lastOrNull()?.value?.onScreenShown()
    }
}
