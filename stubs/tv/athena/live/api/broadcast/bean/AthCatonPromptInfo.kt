// Stand-in for the live platform SDK (tv.athena.live), which is not served: the stutter-prompt settings of a camera preview.
package tv.athena.live.api.broadcast.bean

class AthCatonPromptInfo
