// Stand-in for the live platform SDK (tv.athena.live), which is not served: the business mode of a live room component manager.
package tv.athena.live.base

enum class LiveRoomBzMode { PURESDK }
