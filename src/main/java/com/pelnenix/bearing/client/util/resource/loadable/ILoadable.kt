package com.pelnenix.bearing.client.util.resource.loadable

/** Something that a worker task can load. */
interface ILoadable
