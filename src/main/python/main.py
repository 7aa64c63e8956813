# Motor de El Trader-BOT: TraderBotService sets _corriendo and calls main().
import time

_corriendo = False


def main():
    ciclo = 0
    while _corriendo:
        ciclo += 1
        print("Motor de trading: ciclo %d" % ciclo)
        time.sleep(1)
