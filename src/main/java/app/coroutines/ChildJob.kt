package app.coroutines

/**
 * A job that a parent [Job] attaches through [Job.attachChild].
 */
interface ChildJob : Job
