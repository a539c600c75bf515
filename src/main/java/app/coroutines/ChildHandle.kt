package app.coroutines

/**
 * The link [Job.attachChild] returns between a parent and a child; disposing it detaches the child.
 */
interface ChildHandle : DisposableHandle
