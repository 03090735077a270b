// Ficha de atendimento odontológico (FAO).
include "common.thrift"

namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoodontologico

struct ProcedimentoQuantidadeThrift {
	1: optional string coMsProcedimento;
	2: optional i32 quantidade;
}

struct FichaAtendimentoOdontologicoChildThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
	3: optional i64 turno;
	4: optional i64 dataHoraFinalAtendimento;
	5: optional double peso;
	6: optional double altura;
	7: optional i16 pressaoSistolica;
	8: optional i16 pressaoDiastolica;
	9: optional bool gestante;
	10: optional bool tratamentoConcluido;
	11: optional list<common.ProblemaCondicaoThrift> problemasCondicoes;
	12: optional list<ProcedimentoQuantidadeThrift> procedimentos;
	13: optional list<string> medicamentos;
	14: optional list<string> encaminhamentos;
	15: optional list<string> exames;
}

struct FichaAtendimentoOdontologicoMasterThrift {
	1: optional list<FichaAtendimentoOdontologicoChildThrift> atendimentosOdontologicos;
	2: optional common.VariasLotacoesHeaderThrift headerTransport;
	3: optional string uuidFicha;
	4: optional i32 tpCdsOrigem;
}
