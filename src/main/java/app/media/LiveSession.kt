package app.media

/** The broadcast a Go Live screen is running (GoLiveViewModel.liveSession). */
class LiveSession
