package look.utils.commands
