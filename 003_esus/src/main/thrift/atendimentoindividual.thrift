// Ficha de atendimento individual (FAI).
include "common.thrift"

namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoindividual

// Exame com resultado: datas da solicitação, realização e resultado; o resultado é um valor, uma
// idade gestacional (semanas e dias) ou uma data (a data provável do parto).
struct ResultadoExameThrift {
	1: optional string codigoExame;
	2: optional i64 dataSolicitacao;
	3: optional i64 dataRealizacao;
	4: optional i64 dataResultado;
	5: optional double valor;
	6: optional i32 semanas;
	7: optional i32 dias;
	8: optional i64 data;
}

struct FichaAtendimentoIndividualChildThrift {
	1: optional string cns;
	2: optional string cpfCidadao;
	3: optional i64 turno;
	4: optional i64 dataHoraFinalAtendimento;
	5: optional i64 tipoParticipacaoCidadao;
	6: optional double peso;
	7: optional double altura;
	8: optional i16 pressaoSistolica;
	9: optional i16 pressaoDiastolica;
	10: optional i64 dum;
	11: optional i32 idadeGestacional;
	12: optional bool vacinaEmDia;
	13: optional list<common.ProblemaCondicaoThrift> problemasCondicoes;
	14: optional list<string> examesSolicitados;
	15: optional list<string> examesAvaliados;
	16: optional list<ResultadoExameThrift> resultadosExames;
	17: optional list<string> medicamentos;
	18: optional list<string> encaminhamentos;
	19: optional list<string> solicitacoesOci;
	20: optional common.IvcfThrift ivcf;
}

struct FichaAtendimentoIndividualMasterThrift {
	1: optional list<FichaAtendimentoIndividualChildThrift> atendimentosIndividuais;
	2: optional common.VariasLotacoesHeaderThrift headerTransport;
	3: optional string uuidFicha;
	4: optional i32 tpCdsOrigem;
}
